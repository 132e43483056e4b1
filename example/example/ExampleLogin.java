package example;

import com.solrinix.client.ObjectFromServlet;
import com.solrinix.client.SecureAccesser;
import com.solrinix.purview.data.ModuleStructure;
import com.solrinix.purview.data.UserInfoData;
import com.solrinix.purview.util.PurviewManager;
import com.zaldeza.frame.client.LoginGUIRoot;

import java.awt.Window;

/**
 * The login dialog: after login it takes the user's rights from the server and opens the main
 * window.
 */
class ExampleLogin extends LoginGUIRoot {
	protected Window getPlatform(Object returnedObject) throws Exception {
		ObjectFromServlet ofs = SecureAccesser.commitRequest(0xFFFF, 16, ((UserInfoData) returnedObject).getYhm());
		if (!SecureAccesser.isSuccess(ofs, this))
			return null;
		PurviewManager.single = new PurviewManager((ModuleStructure) ofs.getReturnedValue());
		return new ExamplePlatform();
	}
}
