// Stand-in for MMOItems' Type: only the members this project and the stand-in use.
package net.Indyuce.mmoitems.api;

public class Type {
    private final String id;

    public Type(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
