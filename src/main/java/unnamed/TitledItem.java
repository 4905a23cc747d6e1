/*
 * Gives an item a title and a subtitle, both as strings.
 */
package unnamed;

public abstract interface TitledItem
{
  public abstract String getSubtitle();
  
  public abstract String getTitle();
}
