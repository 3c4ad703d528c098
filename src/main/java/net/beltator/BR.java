package net.beltator;

/**
 * Ids of the layout variables, the same numbers app.resources.BrIdNames names and the binding
 * classes' setVariable accept.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int model = 2;

  public static final int viewModel = 3;
}
