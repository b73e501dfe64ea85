package com.taltator.airisdk.core.model;

/**
 * Body of the quick login: the captcha data (fields unset when no captcha was solved).
 */
public class GeetestReq {
    private GeetestDTO Geetest;

    public void setGeetest(GeetestDTO geetest) {
        Geetest = geetest;
    }

    /**
     * The captcha data as the server reads it.
     */
    public static class GeetestDTO {
        private String CaptchaID;
        private String PassToken;
        private String LotNumber;
        private String GenTime;
        private String CaptchaOutput;

        public void setCaptchaID(String captchaID) {
            CaptchaID = captchaID;
        }

        public void setPassToken(String passToken) {
            PassToken = passToken;
        }

        public String getLotNumber() {
            return LotNumber;
        }

        public void setLotNumber(String lotNumber) {
            LotNumber = lotNumber;
        }

        public void setGenTime(String genTime) {
            GenTime = genTime;
        }

        public void setCaptchaOutput(String captchaOutput) {
            CaptchaOutput = captchaOutput;
        }
    }
}
