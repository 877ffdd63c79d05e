/*
 * Declares the model, presenter and view interfaces of the print-settings screen. The model
 * fetches a printer's supported functions for a school, service and file type and reports through
 * OnGetPrintorFuncion. The presenter supplies option lists for colour, paper and print type and
 * triggers price counting. The view exposes the current article list and receives setting and
 * price changes.
 */
package cn.edu.brarador.cqutprint.module.print;

import cn.edu.brarador.cqutprint.api.domain.ktdomain.PrintorFunction;
import cn.edu.brarador.cqutprint.api.domain.libraray.Article;

import java.util.ArrayList;
import java.util.List;

public class PrintSettingConstact {
    public interface IPrintSettingModel {
        void getPrintorFunction(int school_id,int print_service_id,int print_service_type_code,int file_type, OnGetPrintorFuncion listener);
        /**
         * This overload sends no request and returns a PrintorFunction; the four-argument overload
         * fetches one through the listener.
         */
        PrintorFunction getPrintorFunction();
    }
    public interface OnGetPrintorFuncion{
        void onGetPrintorSuccess(PrintorFunction printorFunction);
        void onGetPrintorFailed(String tip);
    }


    public interface IPrintSettingPresenter {

        List<String> getColorfulData();

        List<String> getPaperTypeData();

        List<String> getPrint_type();

        void getPrintorFunction(int school_id,int print_service_id,int print_service_type_code,int file_type);

        void countMoney(int school_id,int promotion_id);
    }



    public interface IPrintSettingView {

        Article getArticle();

        void showOrHideColorfulScope(boolean flag);

        void onSettingChange(Article article);



        ArrayList<Article> getArticles();

        /**
         * Receives the whole article list, not only the changed one, when the price changes.
         */
        void moneyChange(ArrayList<Article> articleArrayList);
    }

    /**
     * Receives the index of the item chosen in a custom picker.
     */
    public interface OnCustomPickerSelectedListener{
        void selected(int position);
    }
}
