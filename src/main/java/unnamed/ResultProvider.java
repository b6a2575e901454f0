/*
 * Single-method source that returns a ResultValue on request.
 */
package unnamed;

public interface ResultProvider {
    ResultValue getResult();
}
