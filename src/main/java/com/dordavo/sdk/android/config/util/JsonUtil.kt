/*
 * Wraps one shared, preconfigured Jackson ObjectMapper in helpers that parse JSON into trees,
 * typed objects and lists, write objects as JSON, and convert objects to maps. The mapper is set
 * up once, on first use of JsonUtil, so every helper sees the same lenient settings. Each read and
 * write rethrows any exception as a RuntimeException carrying the original cause.
 */
package com.dordavo.sdk.android.config.util

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule
import com.fasterxml.jackson.module.kotlin.KotlinFeature
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule

object JsonUtil {
    /**
     * Shared by every method below; it exists before the init block runs, because Kotlin runs
     * property initializers and init blocks in the order written.
     */
    private val objectMapper: ObjectMapper = ObjectMapper()

    // 用于将对象转换为 Map 的 TypeReference
    private val mapRef = object : TypeReference<Map<String, Any>>() {}

    // 将对象转换为 Map
    fun bean2Map(obj: Any?): Map<String, Any> {
        // Works like writing obj to JSON and reading it back as a map, so serialization settings
        // from init, such as dropping null fields, shape the result.
        return objectMapper.convertValue(obj, mapRef)
    }

    /**
     * Runs once when JsonUtil is first used, before any helper can be called, so no caller sees an
     * unconfigured mapper.
     */
    init {
        // 忽略未知属性
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // 允许空数组反序列化为 null
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true)
        // 允许序列化空 bean
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
        // 允许解析器接受 JSON 中的注释
        objectMapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true)
        // 允许解析器接受未引用的字段名
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
        // 允许解析器接受单引号包裹的字符串
        objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)

        // 序列化时忽略 null 值，所有字段和方法均可见
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
        // Lets Jackson read and write fields and accessors of any visibility, private ones
        // included, without annotations.
        objectMapper.setVisibility(
            PropertyAccessor.ALL,
            JsonAutoDetect.Visibility.ANY
        )

        // NullIsSameAsDefault makes an explicit JSON null fall back to the constructor default:
        // for ServerConfig, {"anrCollectEnable": null} gives false. The two NullToEmpty flags turn
        // null into an empty collection or map.
        objectMapper.registerModule(KotlinModule.Builder()
            .configure(KotlinFeature.NullToEmptyCollection, true)
            .configure(KotlinFeature.NullToEmptyMap, true)
            .configure(KotlinFeature.NullIsSameAsDefault, true)
            .build())
        objectMapper.registerModule(JavaTimeModule())  // 支持 Java 8 时间类型
        objectMapper.registerModule(ParameterNamesModule(JsonCreator.Mode.DEFAULT))  // 支持 Java 8 参数名

        // 日期不序列化为时间戳
        objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
    }

    fun parseJson(json: String): JsonNode {
        return try {
            objectMapper.readTree(json)
        } catch (e: Exception) {
            // Callers need only catch RuntimeException for malformed input; the original parser
            // exception stays available as the cause.
            throw RuntimeException(e)
        }
    }

    /**
     * 将字符串解析为指定类型的对象
     *
     * @param str 要解析的字符串
     * @param clazz 目标对象的类类型
     * @return 解析后的对象
     * @throws RuntimeException 解析过程中发生异常时抛出
     */
    fun <T> parseObject(str: String, clazz: Class<T>): T {
        return try {
            objectMapper.readValue(str, clazz)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * 解析JSON字符串到指定类型的对象
     *
     * @param str 要解析的JSON字符串
     * @param ref 类型引用，用于指定目标类型
     * @return 解析后的对象
     * @throws RuntimeException 解析过程中发生异常时抛出
     */
    fun <T> parseObject(str: String, ref: TypeReference<T>): T {
        return try {
            objectMapper.readValue(str, ref)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * 解析泛型对象
     */
    inline fun <reified T> parseObject(str: String): T {
        return try {
            // Public inline functions are copied into callers and may only reference public
            // members, so the mapper comes from getObjectMapper. T::class.java drops type
            // arguments, so a T such as List<Foo> yields a list of maps.
            getObjectMapper().readValue(str, T::class.java)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }


    /**
     *
     * 将JSON字符串解析为List<T>类型
     *
     * @param json JSON字符串
     * @param clazz 泛型类型的Class对象
     * @return 解析后的List<T>结果
     *
     * @throws RuntimeException 解析过程中发生异常时抛出
     */
    fun <T> parseList(json: String, clazz: Class<T>): List<T> {
        return try {
            // 构建List<T>类型
            val objectMapper = JsonUtil.objectMapper // 使用 JsonUtil 对象的 objectMapper 实例
            // Builds the runtime type List<clazz> so that elements come back as clazz instances
            // rather than maps. The local val shadows the property but holds the same instance.
            val listType = objectMapper.typeFactory.constructParametricType(
                List::class.java, clazz
            )
            objectMapper.readValue(json, listType) // 解析JSON字符串为List<T>类型
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    inline fun <reified T> parseList(json : String) : List<T> {
        return try {
            // 构建List<T>类型
            val listType = getObjectMapper().typeFactory.constructParametricType(
                List::class.java, T::class.java
            )
            getObjectMapper().readValue(json, listType) // 解析JSON为指定类型的List
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    /**
     * 将对象转换为JSON字符串
     *
     * @param obj 要转换的对象
     * @return 转换后的JSON字符串
     * @throws RuntimeException 如果在转换过程中发生异常，则抛出RuntimeException异常
     */
    fun toJSONString(obj: Any?): String {
        return try {
            // Null-valued properties are left out, and dates are written as text rather than
            // timestamps, following the settings in init.
            objectMapper.writeValueAsString(obj)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun getObjectMapper(): ObjectMapper {
        return objectMapper
    }

    /**
     * Each configure overload changes the shared mapper, so a change made here affects every later
     * call of every helper, not just the caller's own.
     */
    fun configure(feature: JsonParser.Feature, state: Boolean) {
        objectMapper.configure(feature, state)
    }

    fun configure(feature: JsonGenerator.Feature, state: Boolean) {
        objectMapper.configure(feature, state)
    }

    fun configure(feature: SerializationFeature, state: Boolean) {
        objectMapper.configure(feature, state)
    }

    fun configure(feature: DeserializationFeature, state: Boolean) {
        objectMapper.configure(feature, state)
    }

    fun configure(feature: MapperFeature, state: Boolean) {
        objectMapper.configure(feature, state)
    }

    /**
     * Modules added here likewise apply to all later reads and writes.
     */
    fun registerModule(vararg modules: com.fasterxml.jackson.databind.Module) {
        objectMapper.registerModules(*modules)
    }
}
