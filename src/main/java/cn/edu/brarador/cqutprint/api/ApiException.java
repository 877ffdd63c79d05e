/*
 * Runtime exception carrying a user-facing Chinese message and an optional numeric code. One
 * constructor takes a server message verbatim; the other maps a caught Throwable to a message by
 * testing its type in a fixed order, and getMessage returns that mapped text instead of the
 * superclass message.
 */
package cn.edu.brarador.cqutprint.api;

import android.net.ParseException;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.adapter.rxjava.HttpException;

public class ApiException extends RuntimeException {
    /**
     * Stays 0 unless setCode is called; HttpRespFunc sets it from the server response code.
     */
    public int code;
    private String msg;

    /**
     * The server message is kept both as the superclass message and in msg, which getMessage
     * returns.
     */
    public ApiException(String message) {
        super(message);
        this.msg = "";
        this.msg = message;
    }

    /**
     * Checks run top to bottom and the first match wins, so specific types must come before their
     * supertypes: ConnectException, UnknownHostException, SocketTimeoutException and
     * ClientProtocolException are all IOExceptions and would otherwise get the generic IOException
     * text.
     */
    public ApiException(Throwable throwable) {
        this.msg = "";
        try {
            if (throwable instanceof ConnectException) {
                this.msg = "网络错误，请重试";
            } else if (throwable instanceof UnknownHostException) {
                this.msg = "无网络，请检测网络状态";
            } else if (throwable instanceof SocketException) {
                this.msg = "网络错误，请重试";
            } else if (throwable instanceof SocketTimeoutException) {
                this.msg = "连接超时，请重试";
            } else if (throwable instanceof ClientProtocolException) {
                this.msg = "协议出错";
            } else if (throwable instanceof IOException) {
                this.msg = "连接超时，请重试!";
            } else if (throwable instanceof ParseException) {
                this.msg = "网络错误，请重试";
            } else if (throwable instanceof XmlPullParserException) {
                this.msg = "网络错误，请重试";
            } else if (throwable instanceof HttpException) {
                this.msg = "网络错误，请重试";
            } else if (throwable instanceof ClientException) {
                this.msg = "本地网络异常，请检查网络!";
            } else if (throwable instanceof ServiceException) {
                this.msg = "";
            } else if (throwable instanceof NullPointerException) {
                this.msg = "服务器处理超时异常";
            } else if (throwable == null || TextUtils.isEmpty(throwable.getMessage())) {
                this.msg = "抱歉，程序出错了，请联系我们";
            } else {
                this.msg = " " + throwable.getMessage();
            }
        } catch (Exception e) {
        }
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.msg;
    }
}
