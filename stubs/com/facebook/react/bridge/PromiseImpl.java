// Stand-in for React Native's PromiseImpl (the host bridge is not part of this project): remembers how it was settled and tells the host.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    public interface Listener {
        void onSettled(PromiseImpl promise);
    }

    private final Listener listener;
    public boolean settled;
    public boolean resolved;
    public Object value;
    public String code;

    public PromiseImpl(Listener listener) {
        this.listener = listener;
    }

    @Override public void resolve(Object value) { settle(true, value, null); }
    @Override public void reject(String code) { settle(false, null, code); }

    private void settle(boolean ok, Object value, String code) {
        if (settled) return;
        settled = true;
        resolved = ok;
        this.value = value;
        this.code = code;
        if (listener != null) listener.onSettled(this);
    }

    @Override
    public String toString() {
        if (!settled) return "pending";
        if (resolved) return "resolved " + Json.of(value);
        return "rejected " + Json.of(code);
    }
}
