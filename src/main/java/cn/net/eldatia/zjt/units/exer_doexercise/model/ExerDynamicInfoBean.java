package cn.net.eldatia.zjt.units.exer_doexercise.model;

/**
 * Question ids are kept as strings, matching ExerQuestionsBean.id.
 */
public class ExerDynamicInfoBean {

    public String first_qid;
    public String last_qid;
    public String locate;
}
