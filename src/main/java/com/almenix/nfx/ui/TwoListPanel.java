package com.almenix.nfx.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Provides a control panel with two lists and buttons to move selected items
 * from one list to another.
 * 
 * An OrderedListModel is used as the data model of the list components.
 */
public class TwoListPanel extends JPanel {

	public static final long serialVersionUID = 2031965605338568938L;
	private JLabel _lblLeftList = new JLabel();
	private JLabel _lblRightList = new JLabel();
	private JList _lstLeft;
	private JList _lstRight;
	private JButton _btnToLeft = new JButton("<");
	private JButton _btnToRight = new JButton(">");
	private JScrollPane _scpLeft = new JScrollPane(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	private JScrollPane _scpRight = new JScrollPane(
			ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	/**
	 * When false, ">" copies left items to the right and "<" deletes from the right; when true,
	 * both buttons move items between the lists.
	 */
	private boolean _moveSrcItems = false;
	/**
	 * Preferred width, in pixels, reported by both scroll panes.
	 */
	private int _scrollPaneWidth = 108;

	/**
	 * Constructs a TwoListPanel object.
	 */
	public TwoListPanel() {
		initControls();
		// The copy and remove paths cast the models to OrderedListModel, and the move paths to
		// DefaultListModel, so the models must fit those casts.
		_lstLeft.setModel(new OrderedListModel());
		_lstRight.setModel(new OrderedListModel());
		initLayout();
		initComponentListeners();
	}

	/**
	 * Constructs a TwoListPanel object with ListModels and List label captions
	 * defined.
	 * 
	 * @param leftModel
	 *            The ListModel for the left list component.
	 * @param leftLabel
	 *            The text for the label of the left list component.
	 * @param rightModel
	 *            The ListModel for the right list component.
	 * @param rightLabel
	 *            The text for the label of the right list component.
	 */
	public TwoListPanel(OrderedListModel leftModel, String leftLabel,
			OrderedListModel rightModel, String rightLabel) {
		initControls();
		_lblLeftList.setText(leftLabel);
		_lblRightList.setText(rightLabel);
		_lstLeft.setModel(leftModel);
		_lstRight.setModel(rightModel);
		initLayout();
		initComponentListeners();
	}

	/**
	 * Creates the JLists. The constructors call this before setting models, because setModel on a
	 * null list would fail.
	 */
	protected void initControls() {
		_lstLeft = new JList();
		_lstRight = new JList();
		// new scroll pane that allows the width to be set
		_scpLeft = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {

			public static final long serialVersionUID = -3104510608740016337L;

			@Override
			public Dimension getPreferredSize() {
				// Only the width is fixed here. The height is the current one (0 before the first
				// layout), so the grid weights decide the vertical size.
				return new Dimension(_scrollPaneWidth, super.getHeight());
			}
		};
		// new scroll pane that allows the width to be set
		_scpRight = new JScrollPane(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED) {

			public static final long serialVersionUID = 4018589358470838812L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(_scrollPaneWidth, super.getHeight());
			}
		};

	}

	/**
	 * Grid: column 0 holds the left label and list, column 1 the buttons, column 2 the right label
	 * and list. The lists span rows 1-2. ">" sits at the bottom of row 1 and "<" at the top of row
	 * 2, so the buttons meet near the middle.
	 */
	protected void initLayout() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(layout);

		constraints.fill = GridBagConstraints.HORIZONTAL;

		// label for the left list on the top left
		AwtUtil.addComponent(this,
				 _lblLeftList, layout, constraints, 0, 0, 1, 1,
				 .9, 0);

		// label for the right list on the top right
		constraints.fill = GridBagConstraints.HORIZONTAL;
		AwtUtil.addComponent(this,
				 _lblRightList, layout, constraints, 2, 0, 1, 1,
				 .9, 0);

		// left list
		constraints.fill = GridBagConstraints.BOTH;
		 _scpLeft.setBorder(BorderFactory.createLoweredBevelBorder());
		_scpLeft.getViewport().setView(_lstLeft);
		AwtUtil.addComponent(this,
				 _scpLeft, layout, constraints, 0, 1, 1, 2, .9,
				.3);

		// ">" button
		_btnToRight.setEnabled(false);
		// One constraints object is reused for every cell, so every field changed here carries
		// over until it is set again.
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.SOUTH;
		constraints.insets = new Insets(0, 3, 5, 3);
		AwtUtil.addComponent(this,
				 _btnToRight, layout, constraints, 1, 1, 1, 1,
				 0, .3);

		// right list
		constraints.insets.bottom = 0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		// A fresh Insets drops the button padding before the right list is added.
		constraints.insets = new Insets(0, 0, 0, 0);
		_scpRight.setBorder(BorderFactory.createLoweredBevelBorder());
		_scpRight.getViewport().setView(_lstRight);
		AwtUtil.addComponent(this,
				 _scpRight, layout, constraints, 2, 1, 1, 2,
				 .9, .3);

		// "<" button
		_btnToLeft.setEnabled(false);
		constraints.insets.top = 5;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTH;
		constraints.insets = new Insets(5, 3, 0, 3);
		AwtUtil.addComponent(this,
				 _btnToLeft, layout, constraints, 1, 2, 1, 1, 0,
				.3);
	}

	protected void initComponentListeners() {
		_btnToLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The "<" and ">" actions depend on the mode set by setMoveSrcItems.
				if (!_moveSrcItems)
					removeFromRight();
				else
					moveToLeft();
			}
		});

		_btnToRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (!_moveSrcItems)
					copyToRight();
				else
					moveToRight();
			}
		});
		_lstLeft.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				handleListSelection(e);
			}
		});
		_lstRight.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				handleListSelection(e);
			}
		});

	}

	/**
	 * Gets the label reference for the left list.
	 * 
	 * @return A reference to the label control.
	 */
	public JLabel getLeftListLabel() {
		return _lblLeftList;
	}

	/**
	 * Gets the label reference for the right list.
	 * 
	 * @return A reference to the label control.
	 */
	public JLabel getRightListLabel() {
		return _lblRightList;
	}

	/**
	 * Gets the component reference for the left list.
	 * 
	 * @return A reference to the JList control.
	 */
	public JList getLeftList() {
		return _lstLeft;
	}

	/**
	 * Gets the component reference for the right list.
	 * 
	 * @return A reference to the JList control.
	 */
	public JList getRightList() {
		return _lstRight;
	}

	/**
	 * Gets the button reference for the ">" button.
	 * 
	 * @return A reference to the JButton control.
	 */
	public JButton getToRightButton() {
		return _btnToRight;
	}

	/**
	 * Gets the button reference for the "<" button.
	 * 
	 * @return A reference to the JButton control.
	 */
	public JButton getToLeftButton() {
		return _btnToLeft;
	}

	protected void moveToRight() {
		moveFromTo(_lstLeft, _lstRight);
		// Both models changed, so both scroll panes are laid out again.
		_scpLeft.validate();
		_scpRight.validate();
	}

	protected void moveToLeft() {
		moveFromTo(_lstRight, _lstLeft);
		_scpLeft.validate();
		_scpRight.validate();
	}

	protected void copyToRight() {
		copyFromTo(_lstLeft, _lstRight);
		_scpRight.validate();
	}

	protected void removeFromRight() {
		removeFrom(_lstRight);
		_scpRight.validate();
	}

	protected void setMoveSrcItems(boolean moveSource) {
		_moveSrcItems = moveSource;
	}

	protected void moveFromTo(JList srcList, JList destList) {

		int[] intItems = srcList.getSelectedIndices();
		int i;

		// With no selection nothing changes, and the button states are left as they are.
		if ((intItems == null) || (Array.getLength(intItems) < 1))
			return;

		DefaultListModel fromList = (DefaultListModel) srcList.getModel();
		DefaultListModel toList = (DefaultListModel) destList.getModel();

		// remove elements from one list and add to the other
		for (i = 0; i < Array.getLength(intItems); i++) {
			// getSelectedIndices is ascending, and each removal shifts later rows up by one, so
			// the i-th index is reduced by i. For selection {2,5}: remove row 2, then the former
			// row 5 is now row 4 (5-1).
			Object SrcItem = fromList.getElementAt(intItems[i] - i);
			fromList.removeElementAt(intItems[i] - i);
			toList.addElement(SrcItem);
		}
		// Buttons follow whatever selection remains after the models changed.
		_btnToRight.setEnabled(_lstLeft.getSelectedIndex() > -1);
		_btnToLeft.setEnabled(_lstRight.getSelectedIndex() > -1);
	}

	protected void copyFromTo(JList srcList, JList destList) {

		int[] intItems = srcList.getSelectedIndices();
		int i;

		if ((intItems == null) || (Array.getLength(intItems) < 1))
			return;

		OrderedListModel fromList = (OrderedListModel) srcList.getModel();
		OrderedListModel toList = (OrderedListModel) destList.getModel();

		// check if element on source list is not already in target list
		for (i = 0; i < Array.getLength(intItems); i++) {
			Object SrcItem = fromList.getElementAt(intItems[i]);
			boolean isInDest = false;
			Enumeration enumDestList = toList.elements();
			while (enumDestList.hasMoreElements()) {
				// Compares by identity, so an equal but distinct object already on the right is
				// still added.
				if (enumDestList.nextElement() == SrcItem) {
					isInDest = true;
				}
			}
			// add element to target list
			if (!isInDest) {
				toList.addElement(SrcItem);
			}

		}

		_btnToRight.setEnabled(_lstLeft.getSelectedIndex() > -1);
		_btnToLeft.setEnabled(_lstRight.getSelectedIndex() > -1);
	}

	protected void removeFrom(JList srcList) {
		int[] intItems = srcList.getSelectedIndices();
		int i;

		if ((intItems == null) || (Array.getLength(intItems) < 1))
			return;

		OrderedListModel fromList = (OrderedListModel) srcList.getModel();
		// remove the selected elements from the list's model
		for (i = 0; i < Array.getLength(intItems); i++) {
			fromList.getElementAt(intItems[i] - i);
			fromList.removeElementAt(intItems[i] - i);
		}

		_btnToRight.setEnabled(_lstLeft.getSelectedIndex() > -1);
		_btnToLeft.setEnabled(_lstRight.getSelectedIndex() > -1);
	}

	/**
	 * Processes the handling of a selection change on any of the JLists.
	 * 
	 * @param e
	 *            The received ListSelectionEvent.
	 */
	protected void handleListSelection(ListSelectionEvent e) {

		// This only enables buttons. Disabling happens after a transfer, from the remaining
		// selection.
		if (e.getSource() == _lstLeft) {
			_btnToRight.setEnabled(true);
		} else if (e.getSource() == _lstRight) {
			_btnToLeft.setEnabled(true);
		}
	}
}
