/*
 * Checks phone, account, password, name and ID-number formats with full-string regular
 * expressions, and adds a weighted checksum for ID numbers.
 */
package com.welrilio.sdk.utils;

/**
 * 输入校验
 */
public class IdValidator {

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CHARS = "10X98765432";

    /**
     * 1开头的11位数字
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 4-50位字母或数字
     */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9]{4,50}");
    }

    /**
     * 至少8位，必须同时有字母和数字
     */
    public static boolean isValidPassword(String password) {
        // Both lookaheads must match: abcd1234 passes, while abcdefgh and 12345678 fail; there is
        // no upper length limit.
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z0-9]{8,}");
    }

    /**
     * 2至6个汉字
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]{2,6}");
    }

    /**
     * 18位：17位数字加校验码（数字或X）
     */
    public static boolean isValidIdCard(String idCard) {
        // A lowercase x fails here.
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by the weight at its position; a sum of 22
            // gives 22 % 11 = 0, so the last character must be 1.
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return ID_CARD_CHECK_CHARS.charAt(sum % 11) == idCard.charAt(17);
    }
}
