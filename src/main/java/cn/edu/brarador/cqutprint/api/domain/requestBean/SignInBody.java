/*
 * Body submitted for the home-page sign-in. It holds only the front channel name, which is null
 * until set.
 */
package cn.edu.brarador.cqutprint.api.domain.requestBean;

/**
 * @类名 cn.edu.brarador.cqutprint.api.domain.requestBean.SignInBody.java
 * @描述 首页签到时提交的bean
 */
public class SignInBody {
    private String front_channel_name;

    public String getFront_channel_name() {
        return front_channel_name;
    }

    public void setFront_channel_name(String front_channel_name) {
        this.front_channel_name = front_channel_name;
    }
}
