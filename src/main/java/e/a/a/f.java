package e.a.a;

/**
 * Result type of the message screens' image download tasks. It carries no data.
 */
public class f {
}
