/*
 * Stand-in for the host platform's HR micro-service dispatch: hands on to the dispatch stand-in.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return DispatchServiceHelper.invokeBOSService(appId, serviceName, methodName, params);
    }
}
