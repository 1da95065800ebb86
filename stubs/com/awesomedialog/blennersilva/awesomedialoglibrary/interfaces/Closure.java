// Stand-in for AwesomeDialog's Closure: the action a dialog button runs when clicked.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
