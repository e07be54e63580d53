package hu.evbeno.plugin.confluence.contentexporter.util;

/**
 * Carries a value out of a callback, where a lambda cannot assign a local variable.
 */
public class ResultHolder<T> {

    private T result;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
