/*
 * Turns parsed referrer parameters into a SearchSnapshot for the caller.
 */
package unnamed;

public interface ReferrerResolver
{
    public SearchSnapshot resolve(CaseInsensitiveMap referrerValues);
}
