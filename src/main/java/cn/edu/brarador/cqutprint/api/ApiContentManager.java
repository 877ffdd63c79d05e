/*
 * Stores app state as JSON strings in shared preferences through an injected
 * SharedPreferencesUtil: the system config under the key "config" and one default address per
 * integer key. The util field is filled by member injection after construction, so no method may
 * be called before injection.
 */
package cn.edu.brarador.cqutprint.api;

import cn.edu.brarador.cqutprint.api.domain.Address;
import cn.edu.brarador.cqutprint.api.domain.config.SystemConfig;
import cn.edu.brarador.cqutprint.utils.SharedPreferencesUtil;

import com.google.gson.Gson;

import javax.inject.Inject;

public class ApiContentManager {
    /**
     * Base address of the file CDN; callers append the file's path (e.g. a coupon cover).
     */
    public static final String CQUT_FSX_CDN_API = "https://cdn.campusprint.example/";

    @Inject
    SharedPreferencesUtil sharedPreferencesUtil;

    @Inject
    public ApiContentManager() {
    }

    public SystemConfig getSystemCofig() {
        return new Gson().fromJson(this.sharedPreferencesUtil.getString("config"), SystemConfig.class);
    }

    public void updateSystemConfig(SystemConfig systemConfig) {
        this.sharedPreferencesUtil.putString("config", new Gson().toJson(systemConfig));
    }

    /**
     * The key is the integer followed by "address", so 3 gives "3address"; saving again with the
     * same integer overwrites the earlier address.
     */
    public void saveDefaultAddress(Address address, int i) {
        this.sharedPreferencesUtil.putString(i + "address", new Gson().toJson(address));
    }

    public Address getDefaultAddress(int i) {
        return new Gson().fromJson(this.sharedPreferencesUtil.getString(i + "address"), Address.class);
    }
}
