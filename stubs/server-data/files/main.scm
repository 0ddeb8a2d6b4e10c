main.scm of the stub server
