package com.tornevan.core.net;

/**
 * One name/value parameter of an HttpCommand request. The type tells whether the value is
 * URL-encoded when it goes into the query string (Builder.addParam's enc).
 */
public class MultipartParam {
    private final String name;
    private final String value;
    private final boolean type;

    public MultipartParam(String name, String value, boolean type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean getType() {
        return type;
    }
}
