/*
 * Holds a presenter's model, built by the subclass's createModel, and a loading dialog tied to the
 * given Context.
 */
package unnamed;

import android.content.Context;

import com.example.lghdialog.utils.LoadingDialog;

public abstract class BaseLoadingPresenter<IM> {
    protected IM model;
    {
        // Runs before the constructor body and before subclass fields are set, so createModel must
        // not rely on them or on loadingDialog.
        model = createModel();
    }
    public LoadingDialog loadingDialog;

    public BaseLoadingPresenter(Context context) {
        loadingDialog = new LoadingDialog(context);
    }
    protected abstract  IM createModel();
}
