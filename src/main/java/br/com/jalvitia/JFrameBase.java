package br.com.jalvitia;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Base of the wizard's windows.
 */
public class JFrameBase extends JFrame {

	/**
	 * Centers the window on the screen; a frame larger than the screen is placed at its corner.
	 */
	protected void centralize() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		frameSize.width = Math.min(frameSize.width, screenSize.width);
		frameSize.height = Math.min(frameSize.height, screenSize.height);
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}
}
