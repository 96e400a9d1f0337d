/*
 * Stand-in for the host platform's remote-service dispatch: finds the stand-in of the named
 * app's service and calls the named method; an unknown service or method throws.
 */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRPIPersonService;

public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        switch (appId + "." + serviceName + "." + methodName) {
            case "bos.IIdentityService.validIdentityCardNo":
                return IdentityService.validIdentityCardNo((Long) params[0], (String) params[1], (String) params[2]);
            case "hrpi.IHRPIPersonService.checkPersonByOpt":
                return HRPIPersonService.checkPersonByOpt((List<Map<String, Object>>) params[0], (String) params[1]);
            case "hrpi.IHRPIPersonService.getPersonInfoFuzzy":
                return HRPIPersonService.getPersonInfoFuzzy((Map<String, Object>) params[0]);
            default:
                throw new IllegalArgumentException("no such service method: " + appId + "." + serviceName + "." + methodName);
        }
    }
}
