// Stand-in for Google Play Services' Api: names a service a GoogleApiClient is built for.
package com.google.android.gms.common.api;

public class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
