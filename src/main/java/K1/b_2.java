package K1;

import android.content.Context;
import android.os.AsyncTask;

import m1.g_2;
import m1.h_2;

final class b_2 extends AsyncTask {

    final Context a;
    final a_2.a_3 b;

    b_2(Context context, a_2.a_3 listener) {
        this.a = context;
        this.b = listener;
    }

    /**
     * Returns 0 when a_2.a completes, otherwise the code carried by h_2 or g_2.
     */
    @Override protected final Object doInBackground(Object[] params) {
        Integer resultCode;
        try {
            a_2.a(this.a);
            resultCode = 0;
        } catch (h_2 e) {
            resultCode = Integer.valueOf(e.a());
        } catch (g_2 e2) {
            resultCode = Integer.valueOf(e2.a);
        }
        return resultCode;
    }

    @Override protected final void onPostExecute(Object object) {
        Integer result = (Integer) object;
        // A code of 0 means success; any other code is passed to the listener together with
        // a_2.c().a for that code.
        if (result.intValue() == 0) {
            this.b.a();
        } else {
            this.b.b(result, a_2.c().a(this.a, result, "pi"));
        }
    }
}
