package unnamed;

public class Wrapper extends WrapperBase implements Describable {
    static final Codec defaultCodec = new WrapperCodec();

    public Wrapper(Object wrapped, Environment encoder) {
        super(wrapped, encoder);
    }

    @Override
    public String describe() {
        // Throws NullPointerException if the wrapped object is null.
        return wrapped.toString();
    }
}
