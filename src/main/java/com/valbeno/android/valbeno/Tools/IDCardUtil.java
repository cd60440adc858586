/*
 * Checks a Chinese resident ID number in three stages and stops at the first failure: first length
 * and characters, then the embedded birth date, then, for 18 digits, the check character.
 */
package com.valbeno.android.valbeno.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 居民身份证号码校验（GB 11643）：18位（也接受15位旧号码）。
 * 号码无效时返回只含一条提示的列表，有效时返回空列表。
 */
public class IDCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static List<String> validateIDNum(String id) {
        List<String> errors = new ArrayList<String>();
        String birthday;
        if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                errors.add("15位身份证号码应全部为数字。");
                return errors;
            }
            // A 15-digit number carries yyMMdd at positions 6–11, read as a 19yy year, so "800101"
            // becomes "19800101".
            birthday = "19" + id.substring(6, 12);
        } else if (id.length() == 18) {
            // Only an uppercase X passes as the last character.
            if (!id.matches("\\d{17}[0-9X]")) {
                errors.add("身份证号码除最后一位外都应为数字，最后一位可以是数字或X。");
                return errors;
            }
            birthday = id.substring(6, 14);
        } else {
            errors.add("身份证号码长度应该为18位。");
            return errors;
        }

        if (!isValidBirthday(birthday)) {
            errors.add("身份证生日无效。");
            return errors;
        }

        // A 15-digit number has no check character, so it is accepted once its date passes.
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted digit sum modulo 11 picks the expected last character: a sum of 200
            // gives 200 % 11 = 2, which selects 'X'.
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                errors.add("身份证无效，不是合法的身份证号码");
            }
        }
        return errors;
    }

    /** yyyyMMdd：真实存在的日期，不早于1900年，不晚于今天 */
    private static boolean isValidBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 19800230 instead of rolling them over
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birthday);
            return Integer.parseInt(birthday.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
