// Stand-in for the network library's header: a name and a value.
package anetwork.channel.entity;

import anetwork.channel.Header;

public class BasicHeader implements Header {

    private final String name;
    private final String value;

    public BasicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
