/*
 * Parses the asset config into a read-only tree: the root holds Regions, Regions holds one
 * AreaBean per area key, and each AreaBean holds its server URLs, an Ali block with its Log store,
 * and one StoreBean per pay store. No field is renamed, so every JSON key must match its field
 * name exactly, case included. There are no setters, so values arrive only through reflective
 * parsing. CURRENT_AREA is the only static, shared state and is not assigned in this class.
 */
package com.taltator.airisdk.core.model;

/**
 * The Gson model of assets/SDKConfigSettings.json: per area (En, Kr, Jp, Tw, Mn) the server lines,
 * the network check and log store, and the per-store customer-service fallback.
 */
public class AssetConfigEntity {
    /** The area chosen at init: "En", "Kr", "Jp", "Tw" or "Mn". */
    public static String CURRENT_AREA;

    /**
     * Null when the JSON has no Regions key, so callers must check it before calling any area
     * getter.
     */
    private RegionsBean Regions;

    public RegionsBean getRegions() {
        return Regions;
    }

    /**
     * The areas; an absent area is null.
     */
    public static class RegionsBean {
        /**
         * Each area field is matched to its key case-sensitively, so a key spelled "en" instead of
         * "En" leaves the field null, the same as an absent area.
         */
        private AreaBean En;
        private AreaBean Kr;
        private AreaBean Jp;
        private AreaBean Tw;
        private AreaBean Mn;

        public AreaBean getEn() {
            return En;
        }

        public AreaBean getKr() {
            return Kr;
        }

        public AreaBean getJp() {
            return Jp;
        }

        public AreaBean getTw() {
            return Tw;
        }

        public AreaBean getMn() {
            return Mn;
        }

        /**
         * One area: Sdk_Url is the server (empty = area unsupported), Sdk_BL_Url the backup line,
         * Aihelp the help desk switch (0 = off).
         */
        public static class AreaBean {
            private String Sdk_Url;
            private String Sdk_BL_Url;
            private String Area;
            private String Brand;
            /**
             * A missing Aihelp key leaves the int at its default 0, which reads as off.
             */
            private int Aihelp;
            /**
             * The field shares its name with its type; Java keeps type and variable names apart,
             * so both resolve.
             */
            private Ali Ali;
            /**
             * A store missing from the area's JSON stays null, so each store getter may return
             * null.
             */
            private StoreBean OneStore;
            private StoreBean GooglePlay;
            private StoreBean Amazon;
            private StoreBean Samsung;

            public String getSdk_Url() {
                return Sdk_Url;
            }

            public String getSdk_BL_Url() {
                return Sdk_BL_Url;
            }

            public String getArea() {
                return Area;
            }

            public String getBrand() {
                return Brand;
            }

            public int getAihelp() {
                return Aihelp;
            }

            public Ali getAli() {
                return Ali;
            }

            public StoreBean getOneStore() {
                return OneStore;
            }

            public StoreBean getGooglePlay() {
                return GooglePlay;
            }

            public StoreBean getAmazon() {
                return Amazon;
            }

            public StoreBean getSamsung() {
                return Samsung;
            }

            /**
             * Network check switches (1 = on) and the log store; its access keys are encrypted
             * (AESUtils).
             */
            public static class Ali {
                /**
                 * A missing switch stays 0, which reads as off under the 1 = on rule.
                 */
                private int Auto_Detect_Enable;
                private int Manual_Detect_Enable;
                /**
                 * Same name-as-type pattern as Ali; null when the area has no Log block.
                 */
                private Log Log;

                public int getAuto_Detect_Enable() {
                    return Auto_Detect_Enable;
                }

                public int getManual_Detect_Enable() {
                    return Manual_Detect_Enable;
                }

                public Log getLog() {
                    return Log;
                }

                public static class Log {
                    private String Endpoint;
                    private String Project;
                    private String Logstore;
                    /**
                     * The getters return these values exactly as parsed, so any decryption has to
                     * happen in the caller.
                     */
                    private String Access_Key_Id;
                    private String Access_Key_Secret;

                    public String getEndpoint() {
                        return Endpoint;
                    }

                    public String getProject() {
                        return Project;
                    }

                    public String getLogstore() {
                        return Logstore;
                    }

                    public String getAccess_Key_Id() {
                        return Access_Key_Id;
                    }

                    public String getAccess_Key_Secret() {
                        return Access_Key_Secret;
                    }
                }
            }

            /**
             * A pay store's customer service: AIHelp keys, help page, help email.
             */
            public static class StoreBean {
                /**
                 * Any of these strings is null when the store's JSON omits it; nothing here
                 * supplies a default.
                 */
                private String Aihelp_Api_Key;
                private String Aihelp_Domain;
                private String Aihelp_Appid;
                private String Help_Page_Url;
                private String Help_Email;

                public String getAihelp_Api_Key() {
                    return Aihelp_Api_Key;
                }

                public String getAihelp_Domain() {
                    return Aihelp_Domain;
                }

                public String getAihelp_Appid() {
                    return Aihelp_Appid;
                }

                public String getHelp_Page_Url() {
                    return Help_Page_Url;
                }

                public String getHelp_Email() {
                    return Help_Email;
                }
            }
        }
    }
}
