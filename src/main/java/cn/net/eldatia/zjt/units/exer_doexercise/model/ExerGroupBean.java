package cn.net.eldatia.zjt.units.exer_doexercise.model;

import java.util.List;

public class ExerGroupBean {

    public int answerCorrectNum;
    public String groupTitle;
    public List<QuestionBean> questionListInfo;
    public List<ExerQuestionsBean> questionList;

    /**
     * Per-question state. answerSelect defaults to empty, not null, and startIndex defaults to 0.
     */
    public static class QuestionBean {

        public int startIndex = 0;
        public int answerStatusCode;
        public int groupQuestionIndex;
        public String answerSelect = "";
        public float answerScore;
    }
}
