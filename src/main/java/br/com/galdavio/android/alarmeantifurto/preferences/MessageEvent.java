/*
 * Option values that the wizard's pages send to their host activity.
 */
package br.com.galdavio.android.alarmeantifurto.preferences;

public class MessageEvent {

    public enum option {
        PIN, DESENHO, FINISH, NEXT_PAGE, NENHUM
    }
}
