/*
 * Converts text to a lowercase, toneless pinyin string with pinyin4j, one character at a time.
 * Whitespace is dropped, ideographs in the range 4E00–9FA5 become their first pinyin reading,
 * ASCII letters are kept in their own case, and every other character becomes #.
 */
package com.example.lghdialog.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * 将汉字转为拼音，英文字母保留，空白字符去掉，其余字符替换为 #
     */
    public static String convertToPinyin(String text) {

        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        outputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        StringBuilder stringBuilder = new StringBuilder();
        for (char ch : text.toCharArray()) {

            if (!Character.isWhitespace(ch)) {  //跳过空白字符
                if (Character.toString(ch).matches("[\\u4E00-\\u9FA5]+")) {   //判断字符是汉字

                    String first_name_pinyin = "";
                    try {
                        // A character can have several readings; only the first, temp[0], is
                        // appended.
                        String[] temp = PinyinHelper.toHanyuPinyinStringArray(ch, outputFormat);

                        // A null result appends nothing, so the character vanishes from the
                        // output.
                        if (temp == null) {//此字不为汉字
                            stringBuilder.append("");
                        } else {
                            first_name_pinyin = temp[0];
                            if (ch == '哦' && first_name_pinyin.equals("e")) {
                                stringBuilder.append("o");    //哦的拼音为o 而不是e
                            } else {
                                stringBuilder.append(first_name_pinyin);
                            }
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        // On either exception first_name_pinyin is still empty, so nothing is
                        // appended for this character.
                        stringBuilder.append(first_name_pinyin);
                    } catch (NullPointerException e) {
                        stringBuilder.append(first_name_pinyin);
                    }
                } else if (Character.toString(ch).matches("^[a-zA-Z]*")) {//判断字符为英文
                    stringBuilder.append(ch);
                } else {
                    stringBuilder.append("#");//特殊字符
                }
            }
        }
        return stringBuilder.toString();
    }
}
