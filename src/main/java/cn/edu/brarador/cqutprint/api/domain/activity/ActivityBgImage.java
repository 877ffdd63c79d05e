package cn.edu.brarador.cqutprint.api.domain.activity;

/**
 * The banner of the wallet's current promotion; an empty url means none.
 */
public class ActivityBgImage {
    private String promotion_material_url;

    public String getPromotion_material_url() {
        return promotion_material_url;
    }

    public void setPromotion_material_url(String promotion_material_url) {
        this.promotion_material_url = promotion_material_url;
    }
}
