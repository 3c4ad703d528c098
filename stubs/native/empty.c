/* Stand-in for libc++_shared.so: the app only loads it (its C++ runtime comes with the system here). */
