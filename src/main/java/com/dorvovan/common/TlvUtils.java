/*
 * Walks a BER-TLV hex string once, left to right, and turns each tag and its value into a String
 * pair. decodingTLV filters that flat list by tag. A constructed value stays in the list with its
 * inner fields after it, so a tag nested in a template also appears as its own entry.
 */
package com.dorvovan.common;

import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV（EMV 55 域格式）十六进制串的解析。
 */
public class TlvUtils {

    /**
     * 依次取出 {标签(大写), 值} 对；构造型标签（首字节 0x20 位）的值也会继续解析。
     * 数据不完整时返回已解析的部分。
     */
    public static List<String[]> parse(String hex) {
        List<String[]> list = new ArrayList<String[]>();
        int pos = 0;
        // The catch below also covers a null string and non-hex characters. Both return the list
        // built so far, which is empty for null.
        try {
            // At least a one-byte tag and a one-byte length, 4 hex characters, must remain.
            while (pos + 4 <= hex.length()) {
                int start = pos;
                int first = Integer.parseInt(hex.substring(pos, pos + 2), 16);
                pos += 2;
                // For tag 9F27: 0x9F & 0x1F is 0x1F, so more tag bytes follow. 0x27 has bit 0x80
                // clear, so the tag ends after it.
                if ((first & 0x1F) == 0x1F) {
                    // 多字节标签：后续字节最高位为 1 时继续
                    while ((Integer.parseInt(hex.substring(pos, pos + 2), 16) & 0x80) != 0) {
                        pos += 2;
                    }
                    pos += 2;
                }
                String tag = hex.substring(start, pos).toUpperCase();
                int len = Integer.parseInt(hex.substring(pos, pos + 2), 16);
                pos += 2;
                // Long form: 81 C8 means one length byte follows, giving 0xC8 = 200 value bytes,
                // read as 400 hex characters.
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = Integer.parseInt(hex.substring(pos, pos + 2 * n), 16);
                    pos += 2 * n;
                }
                if (pos + 2 * len > hex.length()) {
                    break;
                }
                list.add(new String[]{tag, hex.substring(pos, pos + 2 * len)});
                // For a constructed tag, pos stays at the value start, so its children are parsed
                // next. For example, 70035A0111 yields {70, 5A0111} and then {5A, 11}.
                if ((first & 0x20) == 0) {
                    pos += 2 * len;
                }
            }
        } catch (RuntimeException e) {
            // 残缺数据：保留已解析的部分
        }
        return list;
    }

    /** tag 的所有值，按出现顺序；标签不区分大小写 */
    public static List decodingTLV(String hex, String tag) {
        // The tag match ignores case. An empty list means either no match or nothing parsed.
        List<String> values = new ArrayList<String>();
        for (String[] tlv : parse(hex)) {
            if (tlv[0].equalsIgnoreCase(tag)) {
                values.add(tlv[1]);
            }
        }
        return values;
    }
}
