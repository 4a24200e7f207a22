/*
 * Gson type token for Collection<SwServerUser>; being a subclass lets TypeToken capture that
 * generic type for getResultType.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.garvinex.common.json.SwServerUser;

import java.util.Collection;

class UserListTypeToken extends TypeToken<Collection<SwServerUser>>
{
  final MessageFilter owner;

  UserListTypeToken(MessageFilter owner) {
    super();
    this.owner = owner;
  }
}
