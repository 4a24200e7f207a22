package unnamed;

import com.google.gson.reflect.TypeToken;
import com.garvinex.common.json.SwScores;

import java.util.ArrayList;

// boilerplate lets us get a type for a generic field.
final class ScoresListType extends TypeToken<ArrayList<SwScores>> {}
