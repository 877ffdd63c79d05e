/*
 * Holds the saved settings as private fields, each read and written through its own accessors with
 * no checks or conversion. On a new instance the strings and object fields are null, the ints zero
 * and the booleans false, and only the two lists start as empty ArrayLists. autoUpdate and
 * firstCreateOrder each have two getters that read the same field.
 */
package cn.edu.brarador.cqutprint.api.domain.config;

import cn.edu.brarador.cqutprint.api.domain.ktdomain.MenuItem;
import cn.edu.brarador.cqutprint.api.domain.user.School;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's saved settings (kept as JSON in the preferences by ApiContentManager): login state,
 * the user's profile copy, the chosen print school and province, the school's function menu and
 * the one-time flags.
 */
public class SystemConfig {
    /**
     * token and uid together describe the login state, but each has its own setter, so signing in
     * or out has to set both.
     */
    private String token;
    private int uid;
    private String nickName;
    private String loginPhone;
    private String name;
    private String sex;
    private String birthday;
    private String email;
    /**
     * Both years are plain ints with zero meaning not set; nothing checks that graduation_year is
     * after school_year.
     */
    private int school_year;
    private int graduation_year;
    private String major_name;
    private String headAvatar;
    /**
     * The user's own school is kept twice, as a School object and as school_id, set separately;
     * nothing keeps the two in step.
     */
    private School school;
    private int school_id;
    /**
     * The print school's id and name are held apart from the user's own school and may point at a
     * different one; they are set separately.
     */
    private int printSchoolID;
    private String printSchoolname;
    /**
     * The province id and name are set separately as well, with no check that they match.
     */
    private int province_id;
    private String province_name;
    private int terms_read_status;
    /**
     * A stored copy of the points count; nothing here refreshes it.
     */
    private int points;
    /**
     * The lists start empty, but their setters accept null and the getters return the live lists,
     * so adding through a getter changes this config directly.
     */
    private List<MenuItem> functionItems = new ArrayList<>();
    private List<String> listFunctions = new ArrayList<>();
    private boolean autoUpdate;
    /**
     * firstLaunch is false on a new instance, so a fresh config does not read as a first launch
     * until something sets it true.
     */
    private boolean firstLaunch;
    private boolean newFeatrueHasShow;
    private boolean firstIntoMyOrder;
    private boolean firstIntoMyLib;
    private boolean firstIntoPrintList;
    /**
     * acceptRule is read through getAcceptRule, not an is-prefixed getter.
     */
    private boolean acceptRule;
    /**
     * The day (Date text) on which the buy-card offer was last shown.
     */
    private String firstCreateOrder;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLoginPhone() {
        return loginPhone;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSchool_year() {
        return school_year;
    }

    public void setSchool_year(int school_year) {
        this.school_year = school_year;
    }

    public int getGraduation_year() {
        return graduation_year;
    }

    public void setGraduation_year(int graduation_year) {
        this.graduation_year = graduation_year;
    }

    public String getMajor_name() {
        return major_name;
    }

    public void setMajor_name(String major_name) {
        this.major_name = major_name;
    }

    public String getHeadAvatar() {
        return headAvatar;
    }

    public void setHeadAvatar(String headAvatar) {
        this.headAvatar = headAvatar;
    }

    public School getSchool() {
        return school;
    }

    public void setSchool(School school) {
        this.school = school;
    }

    public int getSchool_id() {
        return school_id;
    }

    public void setSchool_id(int school_id) {
        this.school_id = school_id;
    }

    public int getPrintSchoolID() {
        return printSchoolID;
    }

    public void setPrintSchoolID(int printSchoolID) {
        this.printSchoolID = printSchoolID;
    }

    public String getPrintSchoolname() {
        return printSchoolname;
    }

    public void setPrintSchoolname(String printSchoolname) {
        this.printSchoolname = printSchoolname;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public int getTerms_read_status() {
        return terms_read_status;
    }

    public void setTerms_read_status(int terms_read_status) {
        this.terms_read_status = terms_read_status;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<MenuItem> getFunctionItems() {
        return functionItems;
    }

    /**
     * Replaces the list reference; passing null leaves getFunctionItems returning null.
     */
    public void setFunctionItems(List<MenuItem> functionItems) {
        this.functionItems = functionItems;
    }

    public List<String> getListFunctions() {
        return listFunctions;
    }

    /**
     * Same as the other list: null replaces the initial empty list.
     */
    public void setListFunctions(List<String> listFunctions) {
        this.listFunctions = listFunctions;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public boolean isNewFeatrueHasShow() {
        return newFeatrueHasShow;
    }

    public void setNewFeatrueHasShow(boolean newFeatrueHasShow) {
        this.newFeatrueHasShow = newFeatrueHasShow;
    }

    public boolean isFirstIntoMyOrder() {
        return firstIntoMyOrder;
    }

    public void setFirstIntoMyOrder(boolean firstIntoMyOrder) {
        this.firstIntoMyOrder = firstIntoMyOrder;
    }

    public boolean isFirstIntoMyLib() {
        return firstIntoMyLib;
    }

    public void setFirstIntoMyLib(boolean firstIntoMyLib) {
        this.firstIntoMyLib = firstIntoMyLib;
    }

    public boolean isFirstIntoPrintList() {
        return firstIntoPrintList;
    }

    public void setFirstIntoPrintList(boolean firstIntoPrintList) {
        this.firstIntoPrintList = firstIntoPrintList;
    }

    /**
     * Same flag as isAutoUpdate, for callers that read it as autoUpdate.
     */
    public boolean getAutoUpdate() {
        return autoUpdate;
    }

    public boolean getAcceptRule() {
        return acceptRule;
    }

    public void setAcceptRule(boolean acceptRule) {
        this.acceptRule = acceptRule;
    }

    public String getFirstCreateOrder() {
        return firstCreateOrder;
    }

    /**
     * Despite the is prefix this returns the String, the same value as getFirstCreateOrder, not a
     * boolean.
     */
    public String isFirstCreateOrder() {
        return firstCreateOrder;
    }

    /**
     * Takes any text; nothing here checks that it is a date.
     */
    public void setFirstCreateOrder(String firstCreateOrder) {
        this.firstCreateOrder = firstCreateOrder;
    }
}
