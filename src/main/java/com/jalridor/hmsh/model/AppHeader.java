/*
 * Bean holding header display settings: title text with its color, size, font family and click
 * script, an icon and a background color. Every field is a private String reached only through its
 * get/set pair. Nothing is validated or parsed here, so sizes and colors stay raw text for the
 * caller to interpret. toString lists all seven fields for logging.
 */
package com.jalridor.hmsh.model;

public class AppHeader {
    private String header_title;// 头部title
    private String header_title_text_color;// title字体颜色
    private String header_title_text_size;// title字体大小
    private String header_title_text_family;// title字体family
    private String header_title_click_javascript;// 点击title的操作
    /**
     * Icon value stored exactly as given; no format is enforced.
     */
    private String header_icon;
    private String header_background_color;// 背景颜色

    public String getHeader_title() {
        return header_title;
    }

    public void setHeader_title(String header_title) {
        this.header_title = header_title;
    }

    public String getHeader_title_text_color() {
        return header_title_text_color;
    }

    public void setHeader_title_text_color(String header_title_text_color) {
        this.header_title_text_color = header_title_text_color;
    }

    public String getHeader_title_text_size() {
        return header_title_text_size;
    }

    public void setHeader_title_text_size(String header_title_text_size) {
        this.header_title_text_size = header_title_text_size;
    }

    public String getHeader_title_text_family() {
        return header_title_text_family;
    }

    public void setHeader_title_text_family(String header_title_text_family) {
        this.header_title_text_family = header_title_text_family;
    }

    public String getHeader_title_click_javascript() {
        return header_title_click_javascript;
    }

    public void setHeader_title_click_javascript(
            String header_title_click_javascript) {
        this.header_title_click_javascript = header_title_click_javascript;
    }

    public String getHeader_icon() {
        return header_icon;
    }

    public void setHeader_icon(String header_icon) {
        this.header_icon = header_icon;
    }

    public String getHeader_background_color() {
        return header_background_color;
    }

    public void setHeader_background_color(String header_background_color) {
        this.header_background_color = header_background_color;
    }

    /**
     * Concatenates the fields in declaration order. A null field prints as the word null rather
     * than failing, because string concatenation converts null.
     */
    @Override
    public String toString() {
        return "AppHeader [header_title=" + header_title
                + ", header_title_text_color=" + header_title_text_color
                + ", header_title_text_size=" + header_title_text_size
                + ", header_title_text_family=" + header_title_text_family
                + ", header_title_click_javascript="
                + header_title_click_javascript + ", header_icon="
                + header_icon + ", header_background_color="
                + header_background_color + "]";
    }

}
