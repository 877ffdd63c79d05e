/*
 * Copies resultStatus, result and memo out of the raw result map; a null map leaves all three
 * fields null.
 */
package cn.net.eldatia.zjt.units.user_transaction.model;

import java.util.Map;

/**
 * The answer of Alipay's payV2: resultStatus ("9000" paid, "6001" cancelled ...), result and
 * memo.
 */
public class AlipayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Any key missing from the map leaves its field null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
