package a.b.a.d.b.g;

/**
 * A request header: a() its name, b() its value.
 */
public class d {
    private final String name;
    private final String value;

    /**
     * Both strings are kept as given; no escaping happens here.
     */
    public d(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
