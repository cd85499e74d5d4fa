/*
 * When run, builds a device report tagged appinit, sets result to 0 and uploads it with type 6,
 * reporting any failure instead of throwing.
 */
package io.pelvator.ads;

import org.json.JSONObject;

/**
 * app初始化上报
 */
public final class AppInitReporter implements Runnable{
    @Override
    public void run() {

        try{
            JSONObject jsonObject = ReportJsonUtil.buildDeviceJson("appinit");
            // A null report skips the result field but is still handed to uploadEvent.
            if(jsonObject!=null){
                jsonObject.put("result",0);
            }
            EventUploader.uploadEvent(jsonObject,6);
        }catch (Throwable throwable){
            CrashHandler.reportException(throwable);
        }
    }
}
