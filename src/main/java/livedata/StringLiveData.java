package livedata;

import androidx.lifecycle.MutableLiveData;

/** A live text value (the reading screen's exported PDF path and shared text). */
public class StringLiveData extends MutableLiveData<String> {
}
