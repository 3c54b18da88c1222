/*
 * Both public entry points share one parser, so cloud and local results are read the same way. An
 * exception anywhere, from bad JSON or a missing ws or cw key, makes the whole result empty, even
 * when earlier words had parsed.
 */
package com.altadex.popularization.untils.iflyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析讯飞识别结果的Json：{"sn":1,"ls":true,"ws":[{"cw":[{"w":"词","sc":"70"},...]},...]}
 * 每个ws取分数(sc)最高的候选词（同分取第一个），依次拼接；格式不对时返回""。
 */
public class JsonParser {

    // 云端识别结果
    public static String parseGrammarResult(String json) {
        return parseWords(json);
    }

    // 本地识别结果
    public static String parseLocalGrammarResult(String json) {
        return parseWords(json);
    }

    private static String parseWords(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject best = null;
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // Strict greater-than keeps the first of equal scores. A missing or
                    // unparseable sc counts as 0, and a string such as "70" is parsed by
                    // optDouble. Example: cw entries a(70), b(70), c(50) yield a.
                    if (best == null || item.optDouble("sc", 0) > best.optDouble("sc", 0)) {
                        best = item;
                    }
                }
                if (best != null) {
                    ret.append(best.optString("w"));
                }
            }
        } catch (Exception e) {
            return "";
        }
        return ret.toString();
    }
}
