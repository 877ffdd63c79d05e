/*
 * Rx mapping function that unwraps a BaseResp into its body, turning failed responses into
 * ApiException. An auth-failure code first posts an AuthFailed event on the default bus, then
 * throws; other non-success results throw with the server code attached, except code 70022, which
 * yields null.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.api.config.ApiConstants;
import cn.edu.brarador.cqutprint.api.domain.BaseResp;
import cn.edu.brarador.cqutprint.api.domain.SignTimes;

import com.mcxiaoke.bus.Bus;

import rx.functions.Func1;

public class HttpRespFunc<T> implements Func1<BaseResp<T>, T> {

    public static class AuthFailed {
    }

    @Override
    public T call(BaseResp<T> baseResp) {
        if (baseResp.getCode() == ApiConstants.Auth_failed) {
            Bus.getDefault().register(this);
            Bus.getDefault().post(new AuthFailed());
            Bus.getDefault().unregister(this);
            throw new ApiException(baseResp.getMessage());
        } else if (baseResp.getResult() != ApiConstants.SUCCESS) {
            if (baseResp.getCode() != 70022) {
                ApiException apiException = new ApiException(baseResp.getMessage());
                apiException.setCode(baseResp.getCode());
                throw apiException;
            }
            return null;
        } else if (baseResp.getBody() instanceof String) {
            return (T) baseResp.getMessage();
        } else {
            if (baseResp.getBody() instanceof Void) {
                return null;
            }
            // For a SignTimes body with code 200206 the response message is copied into the body
            // before the body is returned.
            if ((baseResp.getBody() instanceof SignTimes) && baseResp.getCode() == 200206) {
                ((SignTimes) baseResp.getBody()).setMessage(baseResp.getMessage());
            }
            return baseResp.getBody();
        }
    }
}
