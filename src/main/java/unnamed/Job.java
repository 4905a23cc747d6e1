package unnamed;

/**
 * AsyncJobRunner calls prepare first, then produce, then deliver with the result of produce.
 */
public interface Job<Input, Output> {
    void prepare();

    void deliver(Output result);

    Output produce();
}
