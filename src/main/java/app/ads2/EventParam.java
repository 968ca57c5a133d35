package app.ads2;

/**
 * Names of the parameters an analytics event carries.
 */
public enum EventParam {
    from,
    msg,
    value,
    difficulty
}
