package app.ui;

/**
 * All four callbacks set playServicesMissing to true, whether the outcome is success or failure.
 */
public final class CompletionFlagListener implements t4.f_2, t4.e_2, t4.c_2, t4.d_2 {

    public final LogoutDialogFragment target;

    public CompletionFlagListener(LogoutDialogFragment target) {
        super();
        this.target = target;
    }

    @Override
    public void a(t4.i_2 result) {
        this.target.playServicesMissing = true;
    }

    @Override
    public void e() {
        this.target.playServicesMissing = true;
    }

    @Override
    public void g(Exception exception) {
        this.target.playServicesMissing = true;
    }

    @Override
    public void onSuccess(Object result) {
        this.target.playServicesMissing = true;
    }
}
