package unnamed;

import java.util.UUID;

/**
 * Implementation of {@link IdGenerator}, using random {@link UUID}s
 * for generation of unique IDs.
 */
public final class UuidGenerator
    implements IdGenerator
{
    public UuidGenerator() { }
    
    /**
     * The result is 32 hex characters, because the four dashes of the 36-character UUID string are
     * removed.
     */
    @Override
    public final String generate()
    {
        // the id is the UUID without its dashes
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
