# Stand-in for the remote file host: serves stubs/wrapper zipped as wrapper.zip on 127.0.0.1:8000.
import http.server as h, os, shutil
os.chdir(os.path.dirname(os.path.abspath(__file__)))
shutil.make_archive('wrapper', 'zip', '.', 'wrapper')
h.HTTPServer(('127.0.0.1', 8000), h.SimpleHTTPRequestHandler).serve_forever()
