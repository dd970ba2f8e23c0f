package com.hp.hp12cpt;

import android.os.Message;

class CalculationThread extends Thread {
	
	// The thread runs the calculator logic in parallel to the UI Thread so the UI will not freeze
	
	// Class for storing the key state in the buffer
	class cKeyBuffer {

		// boolean for down or up state
		boolean KeyState;
		// The integer that coresponds to the pressed key
		int Key;
	}
	//State up
	static final int KEYFLAG_UP = 0x80;

	/**
	 * The array is sized from MAXKEYBUFSIZE, which is declared further down; that field is a
	 * compile-time constant, so this still gives 16 slots.
	 */
	volatile int[] mKeyBuffer = new int[this.MAXKEYBUFSIZE];
	

	//stores last key pressed
	volatile char mLastKeyPress;
	final int MAXKEYBUFSIZE = 16;
	//Holds the write position to the buffer
	volatile char mBufWrite;
	//Holds the read position to the buffer
	volatile char mBufRead;
	//State of the ON button combination during a run
	volatile char mONPlusTask;

	//Thread logic state
	public boolean isCalculating;  
	
	//Reference to the calculator class
	calculator m_calc;

	/**
	 * The thread keeps a reference to calc, and its run loop ends once calc.mThreadSync is false
	 * and a notify wakes the wait.
	 */
	CalculationThread(calculator calc) {
		m_calc = calc;
		initKeyBuffer();
	}
	
	// Calculation thread logic
	public void run() {

		super.run();

		// Continue as long as the program is running
		while (m_calc.mThreadSync) {
			// Wait until a key is pressed
			synchronized (this) {
				try {
					// Nothing is processed until another thread calls notify on this object after
					// adding keys; keys added while the loop was draining the buffer are taken
					// without waiting, so their notify is not lost.
					if (KeyBuffEmpty())
						this.wait();
					// Test for case that the thread should finish
					if (m_calc.mThreadSync == false)
						return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Process all pending keys of the buffer, unless the thread is being stopped
			while (m_calc.mThreadSync && !KeyBuffEmpty()) {
				int nkeyup, key;
				boolean bKeyUp = false;
				key = KeyBuffGetKey();
				if (key != -1) {
					bKeyUp = false;
					// Bit 0x80 marks a key release, so key 5 released arrives as 133, and
					// subtracting the flag leaves 5 with bKeyUp true.
					nkeyup = key & KEYFLAG_UP;
					if (nkeyup > 0) {
						bKeyUp = true;
						key -= KEYFLAG_UP;
					}

					isCalculating = true;
					String result = m_calc.keyPressed(key, bKeyUp);
					// The result goes to the UI thread as message what 1, because this thread must
					// not touch views itself.
					m_calc.mHandler.sendMessage(Message.obtain(
							m_calc.mHandler, 1,
							result));

				isCalculating = false;
				}
			}
		}

	}

	// Test if Buffer is empty
	boolean KeyBuffEmpty() {
		// Equal positions always mean empty, which is why a write that would make them equal is
		// refused and one slot stays unused.
		if (mBufRead == mBufWrite)
			return true;
		else
			return false;
	}


	// Clear all fields of buffer
	void KeyboardBufferClear()
	{
		mBufWrite = 0;
		mBufRead = 0;
	}


	// Get the pending key of the buffer
	int KeyBuffPeek() {
		int key;

		key = -1;
		if (!KeyBuffEmpty())
			key = mKeyBuffer[mBufRead];
		return key;
	}


	// Get the next pending key of the buffer
	int KeyBuffGetKey() {
		int key;
		char read = mBufRead;

		key = -1;
		// Reading a local copy of mBufRead means the writer sees the new position only after the
		// slot has been read.
		if (read != mBufWrite) {
			key = mKeyBuffer[read];
			read++;
			// Read positions wrap from 15 back to 0.
			if (read == MAXKEYBUFSIZE)
				read = 0;
			mBufRead = read;
		}

		return key;
	}

	//Add a key to the buffer
	void AddKeyInBuffer(int k) {
		char read = mBufRead;
		char write = mBufWrite;
		// Drop the key when the buffer is full
		if (write != read - 1
				&& (write != MAXKEYBUFSIZE - 1 || read != 0)) {
			mKeyBuffer[write] = k;
			write++;
			if (write == MAXKEYBUFSIZE)
				write = 0;
			mBufWrite = write;
		}
	}


	// Init Key Buffer
	void initKeyBuffer() {
		mBufWrite = 0;
		mBufRead = 0;
		// 0xFFFF is the char value used here while no key has been pressed yet.
		mLastKeyPress = 0xFFFF;
		mONPlusTask = 0;
	}
}
