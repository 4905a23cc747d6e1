package unnamed;

/**
 * Processes inputs and send the result to the job
 * passed in.
 */
public interface InputProcessor<Input,Output> {
  /**
   * Results go to the job; input may be an empty array.
   */
  public void process(Job<Input,Output> job, Input ... input);
}
