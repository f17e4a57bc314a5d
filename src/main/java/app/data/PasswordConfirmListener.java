/*
 * Checks a two-field password dialog when its button is pressed and, if they match, hands the
 * password to a ServerTask with code 3.
 */
package app.data;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;

public class PasswordConfirmListener implements DialogInterface.OnClickListener
{

	public final MainActivityHelper owner;
	public final EditText pwdInput;
	public final EditText confirmInput;

	public PasswordConfirmListener(MainActivityHelper owner, EditText pwd1, EditText pwd2)
	{
		this.owner = owner;
		this.pwdInput = pwd1;
		this.confirmInput = pwd2;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		String pwd1 = pwdInput.getText().toString();
		String pwd2 = confirmInput.getText().toString();
		// An empty first entry or a mismatch keeps the dialog open, because with mShowing false
		// the dismiss Android runs after the click sees it as not showing.
		if (pwd1.isEmpty() || !pwd1.equals(pwd2))
		{
			try
			{
				Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				field.set(dialogInterface, false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Toast.makeText(owner.activity, "密码填写错误！", Toast.LENGTH_SHORT).show();
			return;
		}
		try
		{
			// mShowing is restored first, so the dialog can close normally on this path.
			Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialogInterface, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		ServerTask task = new ServerTask(owner.activity, 3);
		task.execute(pwd1);
	}
}
