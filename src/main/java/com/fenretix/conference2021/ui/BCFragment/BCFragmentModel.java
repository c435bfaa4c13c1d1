/*
 * Holds one LiveData string, set to a fixed text at construction and exposed read-only through
 * getText.
 */
package com.fenretix.conference2021.ui.BCFragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BCFragmentModel extends ViewModel {

    private MutableLiveData<String> mText;

    public BCFragmentModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
