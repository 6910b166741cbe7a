package com.gs.android.menu.model;

/**
 * One row of the game terms screen, as the config's agreement_config_list sends it: its type
 * (3 usage, 4 personal privacy, 5 third-party privacy, 6 night push), its HTML text, the page that
 * explains it, and whether it must be checked (1) before the game starts.
 */
public class TermsItem {
    /**
     * There are no setters; the fields come from the config JSON by name and must keep these
     * names.
     */
    private int agreement_type;
    private String show_content;
    private String agreement_detail_url;
    /**
     * Only 1 marks the row as required; any other value leaves it optional.
     */
    private int must_select;

    public int getAgreement_type() {
        return agreement_type;
    }

    public String getShow_content() {
        return show_content;
    }

    public String getAgreement_detail_url() {
        return agreement_detail_url;
    }

    public int getMust_select() {
        return must_select;
    }

    @Override
    public String toString() {
        return "TermsItem{agreement_type=" + agreement_type + ", show_content='" + show_content
                + "', agreement_detail_url='" + agreement_detail_url + "', must_select=" + must_select + "}";
    }
}
