/*
 * Fills three private maps from Chinese labels for black-and-white or colour, A3 or A4 paper, and
 * single- or double-sided printing to fixed integer codes; this class has no method that reads
 * them.
 */
package cn.edu.brarador.cqutprint.module.print;

import java.util.HashMap;
import java.util.Map;

public class PrintorFuc {
    private Map<String,Integer> colorType;
    private Map<String,Integer> paperType;
    private Map<String,Integer> printType;

    public PrintorFuc() {
        colorType = new HashMap<>();
        paperType = new HashMap<>();
        printType = new HashMap<>();


        colorType.put("黑白", 6);
        colorType.put("彩色", 7);
        paperType.put("A3", 9);

        paperType.put("A4", 8);

        printType.put("单面", 4);
        printType.put("双面", 5);
    }


}
