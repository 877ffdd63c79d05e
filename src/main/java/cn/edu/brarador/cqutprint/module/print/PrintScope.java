/*
 * Checks page-range strings such as "1-3,5" for black and colour printing against a document's
 * page count. In hybrid mode it also requires that the two ranges share no page and together hold
 * at most maxPage pages. The setters compute the validity flags at once, based on colorEnum, so
 * setColorEnum has to be called before the scopes are set. While colorEnum is null, neither setter
 * changes a flag. Each flag is read through its is...Correct getter.
 */
package cn.edu.brarador.cqutprint.module.print;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintScope {
    public enum ColorEnum{
        colorful,black,hybird
    }
    /**
     * Accepts comma-separated numbers and dash ranges of positive integers without leading zeros,
     * e.g. "1-3,5". It also accepts "1-3-5", which rangeRegex2 then catches by finding "-3-".
     */
    private final String rangeRegex1="^[1-9][0-9]*([,\\-][1-9][0-9]*)*$";
    private final String rangeRegex2="\\-\\d+\\-";
    private int maxPage;//最大页码
    private String blackprintScope ="";
    private String colorprintScope="";

    /**
     * Both flags start false and change only inside the two setters.
     */
    private boolean blackPrintScopeCorrect;//黑色范围
    private boolean colorPrintScopeCorrect;//彩色范围
    private ColorEnum colorEnum;


    public PrintScope(int maxPage) {
        this.maxPage = maxPage;
    }



    public ColorEnum getColorEnum() {
        return colorEnum;
    }

    public void setColorEnum(ColorEnum colorEnum) {
        this.colorEnum = colorEnum;
    }



    public String getBlackprintScope() {
        return blackprintScope;
    }

    public void setBlackprintScope(String blackprintScope) {
        this.blackprintScope = blackprintScope;
        // In black-only mode the colour scope and its flag are left untouched.
        if(colorEnum == ColorEnum.black){
            this.blackPrintScopeCorrect=match(blackprintScope,maxPage);
        }else if(colorEnum == ColorEnum.hybird){
            if(colorPrintScopeCorrect){//如果彩色范围已经确定，则黑色范围不能有彩色范围中出现的页码
                this.blackPrintScopeCorrect=matchPages();
                Log.d("lzs","333:"+ blackPrintScopeCorrect);
            }else{
                //彩色范围没有确定，则黑色范围也正常判断
                this.blackPrintScopeCorrect=match(blackprintScope,maxPage);
                Log.d("lzs","444:"+ blackPrintScopeCorrect);

            }
            // After each black change the colour flag is recomputed. If the black range is valid,
            // the full overlap check runs again; otherwise colour is checked alone. So a colour
            // flag cleared by an earlier overlap can become true again.
            this.colorPrintScopeCorrect = blackPrintScopeCorrect ? matchPages() : match(colorprintScope,maxPage);
        }


    }
    /**
     * True only when both scopes are valid, their summed page counts fit in maxPage, and no page
     * is in both. With maxPage 5, colour "1-2" and black "2-3" count 4, but page 2 is shared, so
     * the result is false.
     */
    private boolean matchPages(){
        boolean isCorrect = match(colorprintScope, maxPage) && match(blackprintScope, maxPage);
        if(isCorrect){
            int count = countPage(colorprintScope, maxPage) + countPage(blackprintScope, maxPage);
            if (count <=maxPage){
                //准备相交判断
                List<Integer> colorPages=printScopeToIntList(colorprintScope);
                List<Integer> blackPages=printScopeToIntList(blackprintScope);
                Log.d("lzs","colorPages:"+colorPages);

                Log.d("lzs","blackPages:"+blackPages);

                for(int i=0;i<colorPages.size();i++){
                    if(blackPages.contains(colorPages.get(i))){
                        return false;
                    }
                }

                return true;
            }
            return false;
        }
        return false;
    }
    /**
     * Expands a scope into single page numbers, e.g. "1-3,5" gives [1, 2, 3, 5]. Parts that fail
     * to parse or parse to 0 are skipped, and any other exception returns the pages collected so
     * far.
     */
    private List<Integer> printScopeToIntList(String printScope){
        List<Integer> nums=new ArrayList<>();
        try {
            String[] split_pagerange = printScope.split(",");
            for (int index = 0; index < split_pagerange.length; index++) {
                String itent = split_pagerange[index];
                if (itent.contains("-")) {
                    String start = itent.substring(0, itent.indexOf("-"));
                    String end = itent.substring(itent.indexOf("-") + 1, itent.length());
                    int startInt=0;
                    int endInt=0;
                    try {
                        startInt = Integer.valueOf(start);
                    } catch (Exception e) {
                    }
                    try {
                        endInt = Integer.valueOf(end);
                    } catch (Exception e) {
                    }
                    if (endInt == 0 || startInt == 0) {
                        //意味着格式很不正确，直接退出此次循环

                    } else {
                        // The range is inclusive; a reversed range such as "4-2" adds no pages.
                        for (int i = startInt; i <= endInt; i++) {
                            nums.add(i);
                        }
                    }
                } else {

                    int indexbig = 0;
                    try {

                        indexbig = Integer.valueOf(itent);
                    } catch (Exception e) {

                    }
                    if(indexbig!=0){
                        nums.add(indexbig);
                    }
                }
            }
        }catch (Exception e){

        }
        return nums;
    }


    public String getColorprintScope() {
        return colorprintScope;
    }

    public void setColorprintScope(String colorprintScope) {
        // In colourful mode only the flag is computed; the string is stored only in hybrid mode.
        if(colorEnum == ColorEnum.colorful){
            Log.d("lzs","888");
            this.colorPrintScopeCorrect=match(colorprintScope,maxPage);

        }else if(colorEnum == ColorEnum.hybird){
            Log.d("lzs","5555");
            this.colorprintScope = colorprintScope;
            // Mirrors setBlackprintScope: the overlap check runs only once the black range has
            // been judged valid.
            if(this.blackPrintScopeCorrect){
                this.colorPrintScopeCorrect=matchPages();
                Log.d("lzs","6666:"+ colorPrintScopeCorrect);

            }else{
                this.colorPrintScopeCorrect=match(colorprintScope,maxPage);
                Log.d("lzs","777:"+ colorPrintScopeCorrect);

            }
        }
        Log.d("lzs","");

    }

    public boolean isBlackPrintScopeCorrect() {
        return blackPrintScopeCorrect;
    }

    public boolean isColorPrintScopeCorrect() {
        return colorPrintScopeCorrect;
    }

    /**
     * Both patterns are compiled on every call. The full string must match rangeRegex1, contain no
     * "-n-" run, and count between 1 and maxPage pages. With maxPage 10, "1-3,5" counts 4 and
     * passes, while "1-3,12" counts -1 and fails.
     */
    protected boolean match(String content,int maxPage){
        Pattern pattern1 = Pattern.compile(rangeRegex1);
        Pattern pattern2 = Pattern.compile(rangeRegex2);
        Matcher matcher1 = pattern1.matcher(content);
        Matcher matcher2 = pattern2.matcher(content);
        if(matcher1.matches() && !matcher2.find()){
            int pagecount = countPage(content, maxPage);

            if(pagecount > 0 && pagecount <= maxPage){
                return true;
            }
        }
        return false;
    }
    /**
     * Pages that appear twice are counted twice: "1-3,2" gives 4. A range ending past maxPage adds
     * nothing. A single page past maxPage returns -1. If a part fails to parse, -1 is returned.
     */
    protected int countPage(String printScope,int maxPage){
        int PageNumber = 0;
        try {
            String[] split_pagerange = printScope.split(",");
            for (int index = 0; index < split_pagerange.length; index++) {
                String itent = split_pagerange[index];
                // Because of short-circuiting, Integer.valueOf runs on the whole part only when it
                // has no dash; a number too large for an int throws and ends in -1.
                if (itent.contains("-") || Integer.valueOf(itent) > maxPage) {
                    if (itent.contains("-")) {
                        String start = itent.substring(0, itent.indexOf("-"));
                        String end = itent.substring(itent.indexOf("-") + 1, itent.length());
                        if (Integer.valueOf(end) <= maxPage) {

                            // Inclusive width: "2-4" adds 4 - 2 + 1 = 3 pages.
                            PageNumber = PageNumber + Integer.valueOf(end) - Integer.valueOf(start) + 1;
                        }

                    } else {
                        if (Integer.valueOf(itent) > maxPage) {
                            PageNumber = -1;
                            break;
                        }
                        PageNumber++;
                    }

                } else {
                    PageNumber++;
                }
            }
        }catch (Exception e){PageNumber = -1;}
        return PageNumber;
    }
}
