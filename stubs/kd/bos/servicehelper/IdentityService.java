/*
 * Stand-in for the host's bos service IIdentityService, which cannot be had here: checks an
 * 18-character resident identity number, 17 digits and their ISO 7064 MOD 11-2 check character.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class IdentityService {

    public static Map<String, Object> validIdentityCardNo(Long countryId, String number, String identityNo) {
        Map<String, Object> result = new HashMap<>();
        result.put("isSuccess", identityNo.matches("\\d{17}[0-9Xx]")
            && Character.toUpperCase(identityNo.charAt(17)) == checkCharacter(identityNo));
        return result;
    }

    private static char checkCharacter(String identityNo) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum = (sum + identityNo.charAt(i) - '0') * 2 % 11;
        }
        int check = (12 - sum) % 11;
        return check == 10 ? 'X' : (char) ('0' + check);
    }
}
